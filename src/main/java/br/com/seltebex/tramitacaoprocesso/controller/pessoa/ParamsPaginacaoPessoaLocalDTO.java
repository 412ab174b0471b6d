package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Paginação da listagem de pessoas com os seus locais; usa os mesmos filtros da paginação dos
 * locais, que PessoaLocalControlador recebe.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ParamsPaginacaoPessoaLocalDTO extends ParamsPaginacaoLocalDTO {
}
