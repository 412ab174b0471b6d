/*
 * Merges a person's registry data with this system's own person record into one listing row. Code,
 * type, document, name and email come from the registry. The local record adds the id and the
 * permission flags, and its email, when set, replaces the registry email.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Linha da listagem de pessoas: cadastro do SCP com as permissões da pessoa no trâmite.
 */
@Data
@NoArgsConstructor
public class PessoaListagemVO {

    private UUID id;
    private Integer codigo;
    private TipoPessoa tipo;
    private String cpfCnpj;
    private String nome;
    private String email;
    private SimNao tramitar;
    private SimNao supervisor;
    private SimNao fiscal;

    /**
     * pessoaScp is required, while pessoa may be null (a person without a record here).
     */
    public PessoaListagemVO(PessoaModel pessoa, PessoaScpModel pessoaScp) {
        this.codigo = pessoaScp.getCodPessoa();
        this.tipo = pessoaScp.getTipoPessoa();
        // cpfCnpj takes the CPF when a natural-person record exists, else the CNPJ of a
        // legal-person record, and stays null when neither is present.
        if (pessoaScp.getPessoaFisica() != null) {
            this.cpfCnpj = pessoaScp.getPessoaFisica().getCpf();
        } else if (pessoaScp.getPessoaJuridica() != null) {
            this.cpfCnpj = pessoaScp.getPessoaJuridica().getCnpj();
        }
        this.nome = pessoaScp.getNome();
        this.email = pessoaScp.getEmail();

        // Without a local record, id and the three permission flags stay null, so the row shows
        // only registry data.
        if (pessoa != null) {
            this.id = pessoa.getIdPessoa();
            this.tramitar = pessoa.getTramitar();
            this.supervisor = pessoa.getSupervisor();
            this.fiscal = pessoa.getFiscal();
            // A null local email keeps the registry email, so a person with no email here still
            // shows the registry one.
            if (pessoa.getEmail() != null) {
                this.email = pessoa.getEmail();
            }
        }
    }

}
