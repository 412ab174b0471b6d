/*
 * Stand-in for the maker's library class br.com.seltebex.utils.configuracao.ConfiguracaoDTO (not
 * available): the settings read from the configuration file by ConfiguracaoFactory.
 */
package br.com.seltebex.utils.configuracao;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfiguracaoDTO {

	private String nrVersao;

	private String bdUrl;
	private String bdUsuario;
	private String bdSenha;
	private String bdTipo;
	private TpSgdbType tpSgdb;

	private String bdUrl2;
	private String bdUsuario2;
	private String bdSenha2;
	private String bdTipo2;
	private TpSgdbType tpSgdb2;

	private String baseUnicoCliente;
	private String pgDumpCaminho;

}
