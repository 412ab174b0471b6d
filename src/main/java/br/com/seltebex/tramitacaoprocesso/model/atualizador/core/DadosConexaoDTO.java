/*
 * Carries one set of database connection settings, taken from either the first set of fields or
 * the second set of fields in a ConfiguracaoDTO.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;

public record DadosConexaoDTO(String bdUrl, String bdUsuario, String bdSenha, String bdTipo) {

    public static DadosConexaoDTO fromBd1(ConfiguracaoDTO config) {
        return new DadosConexaoDTO(
            config.getBdUrl(),
            config.getBdUsuario(),
            config.getBdSenha(),
            config.getBdTipo());
    }

    public static DadosConexaoDTO fromBd2(ConfiguracaoDTO config) {
        return new DadosConexaoDTO(
            config.getBdUrl2(),
            config.getBdUsuario2(),
            config.getBdSenha2(),
            config.getBdTipo2());
    }

    /**
     * Always writes into the first set's fields, so fromBd2(c).toConfiguracaoDTO().getBdUrl()
     * returns c.getBdUrl2(). Fields not set here keep whatever the no-arg constructor gives them.
     */
    public ConfiguracaoDTO toConfiguracaoDTO() {
        var config = new ConfiguracaoDTO();
        config.setBdUrl(bdUrl);
        config.setBdUsuario(bdUsuario);
        config.setBdSenha(bdSenha);
        config.setBdTipo(bdTipo);
        return config;
    }
}
