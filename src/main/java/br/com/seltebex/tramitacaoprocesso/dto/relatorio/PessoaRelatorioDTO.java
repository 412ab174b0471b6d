package br.com.seltebex.tramitacaoprocesso.dto.relatorio;

import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocaisVO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Classe que representa uma pessoa associada a um ou mais locais de tramitação em um relatório.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PessoaRelatorioDTO {
    private Integer codigo;
    private String nome;
    private Integer quantidadeDeLocais;
    
    /**
     * The count is taken as the VO reports it, not derived from any list here.
     */
    public PessoaRelatorioDTO(PessoaLocaisVO pessoaLocaisVO) {
        this.codigo = pessoaLocaisVO.getCodigo();
        this.nome = pessoaLocaisVO.getNome();
        this.quantidadeDeLocais = pessoaLocaisVO.getQuantidadeDeLocais();
    }
}
